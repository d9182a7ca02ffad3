package H0;

import com.google.android.material.shape.ShapePath;

/**
 * Material's ShapePath under its short name (the path a corner or edge treatment draws into).
 */
public class u_2 extends ShapePath {
}
