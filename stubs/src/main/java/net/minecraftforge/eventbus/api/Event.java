// Stand-in for Forge's net.minecraftforge.eventbus.api.Event: cancellation and a result.
package net.minecraftforge.eventbus.api;

/** Base of every event posted on a bus. */
public class Event {
    /** The three-way answer an event may carry. */
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public boolean isCancelable() { return getClass().isAnnotationPresent(Cancelable.class); }
    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (cancel && !isCancelable()) throw new UnsupportedOperationException("Event is not cancelable: " + getClass().getName());
        canceled = cancel;
    }

    public Result getResult() { return result; }
    public void setResult(Result value) { result = value; }
}
