package widget;

import android.content.Context;
import android.widget.ListView;

/**
 * appcompat's DropDownListView (package-private there) as its popup's selection listener uses
 * it: while the list selection is hidden the list behaves as in touch mode, so no row shows as
 * selected.
 */
public class DropDownList extends ListView {
    private boolean listSelectionHidden;

    public DropDownList(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        this.listSelectionHidden = hidden;
    }

    @Override
    public boolean isInTouchMode() {
        return listSelectionHidden || super.isInTouchMode();
    }
}
