/*
 * Replacement of the talent common services' service factory (the real module can't be had here):
 * a new instance of the class asked for.
 */
package kd.tdc.tdcs.bussiness;

public class ServiceFactory {

    public static Object getService(Class<?> clazz) {
        try {
            return clazz.newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(clazz.getName() + " can't be created", exception);
        }
    }

    public static Object getServiceNoNeedRegister(Class<?> clazz) {
        return getService(clazz);
    }
}
