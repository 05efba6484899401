/*
 * Holds two public int arrays of attribute ids; shapeAttrs begins with the platform layout_gravity
 * attribute.
 */
package attrs;

public abstract class ThemeAttrs {
	public static final int[] colorAttrs = new int[] { 2130903650, 2130904049 };
	public static final int[] shapeAttrs = new int[] { android.R.attr.layout_gravity, 2130903662, 2130903663, 2130903664, 2130903713, 2130903723, 2130903724 };
}
