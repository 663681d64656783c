/*
 * An empty class whose canonical name ClassNameHolderTest expects to see.
 */
package targets;

public class SecondTargetClass {
}
