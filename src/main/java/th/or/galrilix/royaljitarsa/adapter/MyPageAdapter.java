/*
 * An empty class with no fields, methods or declared supertype.
 */
package th.or.galrilix.royaljitarsa.adapter;

public class MyPageAdapter {
}
