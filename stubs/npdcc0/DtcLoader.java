package npdcc0;

/** Stand-in for the runtime of the protector that held native method bodies. There is no library: it loads and registers nothing. */
public class DtcLoader {
    public static void registerNativesForClass(int index, Class<?> clazz) {
    }
}
