/*
 * Holds one CallDispatcher and a static volatile instance slot.
 */
package app.loader;

public final class LoaderHub {

    public final CallDispatcher dispatcher = new CallDispatcher();

    public volatile static LoaderHub sInstance;
}
