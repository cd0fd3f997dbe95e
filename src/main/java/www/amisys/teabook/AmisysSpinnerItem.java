/*
 * An empty public class in the app package, with no members.
 */
package www.amisys.teabook;

public class AmisysSpinnerItem {
}
