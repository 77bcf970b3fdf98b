package npdcc0.hidden;

/** Stand-in for the protector's class initialisers. There is no library: they do nothing. */
public class Hidden0 {
    public static void special_clinit_0_1160(Class<?> clazz) {
    }

    public static void special_clinit_1_190(Class<?> clazz) {
    }
}
