package O1;

/** OkHttp's TaskQueue as its task log sees it: b_2 is the queue's name. */
public class c_2 {
    public final String b_2;

    public c_2(String name) {
        this.b_2 = name;
    }
}
