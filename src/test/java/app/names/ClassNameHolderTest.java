/*
 * Checks that ClassNameHolder's single instance returns the canonical names of the two classes in
 * package targets.
 */
package app.names;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClassNameHolderTest {
    @Test
    public void namesAreTheCanonicalNamesOfTheTargets() {
        assertEquals("targets.FirstTargetClass", ClassNameHolder.INSTANCE.getFirstClassName());
        assertEquals("targets.SecondTargetClass", ClassNameHolder.INSTANCE.getSecondClassName());
    }
}
