package widget;

/**
 * appcompat's ListPopupWindow as its selection listener reads it: dropDownList is the list it
 * shows, null while the popup is not built.
 */
public class PopupList {
    public DropDownList dropDownList;
}
