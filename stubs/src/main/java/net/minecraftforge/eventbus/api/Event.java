// Stand-in for Forge 1.20.1's net.minecraftforge.eventbus.api.Event, written for RAD Companion from its calls.
package net.minecraftforge.eventbus.api;

/**
 * Base of every event posted on a bus. An event is cancelable when its class or a super class carries
 * {@link Cancelable}; cancelling any other event throws. The result is plain state the poster reads.
 */
public class Event {
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {
    }

    public boolean isCancelable() {
        return annotated(getClass(), Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: "
                    + getClass().getName());
        }
        canceled = cancel;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }

    private static boolean annotated(Class<?> cls, Class<? extends java.lang.annotation.Annotation> marker) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(marker)) {
                return true;
            }
        }
        return false;
    }
}
