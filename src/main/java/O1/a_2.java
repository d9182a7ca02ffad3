package O1;

/** OkHttp's queued Task as its task log sees it: a is the task's name. */
public class a_2 {
    public final String a;

    public a_2(String name) {
        this.a = name;
    }
}
