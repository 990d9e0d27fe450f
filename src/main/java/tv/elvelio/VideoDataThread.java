/*
 * Java side of a native data-fetching object. The static block loads the native library, and init
 * creates the native object whose handle each later call passes back. needRest, buffDone and
 * changeStatus forward events to the registered listener and do nothing when none is set. Calls
 * must come in order: init first, then the configuration calls and runThread. After
 * stopThreadAndDestroy, the guarded methods only log an error until init runs again.
 */
package tv.elvelio;

import android.content.Context;
import android.util.Log;

public class VideoDataThread {

    /**
     * Static, so a failed load affects every instance. Each native call checks it first.
     */
    private static boolean libraryLoaded;

    private boolean initialized = false;

    private String logTag = "VideoDataThread";

    private VideoDataThreadListener listener;

    /**
     * Stays 0 until init succeeds, and is unboxed to a long for each native call.
     */
    private Long nativeHandle = (long) 0;

    public static final int PUT_DATA_IN_BUFFER = 0;
    public static final int PUT_DATA_IN_HTTP_SERVER = 1;

    public static final int STOP_STATE = 0;
    public static final int PLAYING_STATE = 1;
    public static final int PAUSE_STATE = 2;
    public static final int SOURCE_LOST_STATE = 3;
    public static final int FIRST_DATA = 4;


    static {
        try {
            System.loadLibrary("video_thread_lib");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.getMessage();
            libraryLoaded = false;
            e.printStackTrace();
        }
    }


    public interface VideoDataThreadListener {
        void onNeedRest();
        void onBufferDone();
        void onStateChanged(int newState);
    }


    /**
     * Without the library, initialized stays false, so every guarded method called after this only
     * logs.
     */
    public void init(Context context) {
        if (libraryLoaded) {
            nativeHandle = nCreate(context);
            initialized = true;
        } else {
            Log.e(logTag, "Error: Can`t create data thread! Library is not loaded");
        }
    }


    /**
     * listenPort is passed as the native datagettingModeParam argument.
     */
    public void setTypeOfDataGetting(int buffMode, int listenPort) {
        if (libraryLoaded && initialized) {
            nSetTypeOfDataGetting(buffMode, listenPort, nativeHandle);
        } else {
            Log.e(logTag, "Error: Can`t setTypeOfDataGetting! isLibLoaded = "+libraryLoaded+" isInit"+initialized);
        }
    }

    public void setParam(String name, String value) {
         if (libraryLoaded && initialized) {
             nSetParam(name, value, nativeHandle);
         } else {
             Log.e(logTag, "Error: Can`t setParam! isLibLoaded = "+libraryLoaded+" isInit"+initialized);
         }
    }


    public void loadDataFromUrl(String url) {
        if (libraryLoaded && initialized) {

            nLoadDataFromUrl(url, nativeHandle);
        } else {
            Log.e(logTag, "Error: Can`t loadDataFromUrl! isLibLoaded = "+libraryLoaded+" isInit"+initialized);
        }
    }


    public void runThread() {
        if (libraryLoaded && initialized) {
            nRunThread(nativeHandle);
        } else {
            Log.e(logTag, "Error: Can`t runThread! isLibLoaded = "+libraryLoaded+" isInit"+initialized);
        }
    }


    /**
     * Clears initialized, so later calls on this instance are refused until init creates a new
     * handle. nativeHandle keeps its old value.
     */
    public void stopThreadAndDestroy() {
        if (libraryLoaded && initialized) {
            nStopThreadAndDestroy(nativeHandle);
            initialized = false;
        } else {
            Log.e(logTag, "Error: Can`t stopThreadAndDestroy! isLibLoaded = "+libraryLoaded+" isInit"+initialized);
        }
    }


    /**
     * Unlike stopThreadAndDestroy, this leaves initialized true, so guarded calls still reach the
     * native object.
     */
    public void stop() {
        if (libraryLoaded && initialized) {

            nStop(nativeHandle);
        } else {
            Log.e(logTag, "Error: Can`t stop! isLibLoaded = "+libraryLoaded+" isInit"+initialized);
        }
    }


    public void setListener(VideoDataThreadListener listener) {
        this.listener = listener;
    }


    public long getNativeHandle() {
        return nativeHandle;
    }


    /**
     * Gives 0 when the library is missing or init has not run, so 0 also stands for no port.
     */
    public int getHttpPort() {
        if (libraryLoaded) {
            if (initialized) {
                return nGetHttpPort(nativeHandle);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }


    public void needRest() {
        if (listener != null) {
            listener.onNeedRest();
        }
    }


    public void buffDone() {
        if (listener != null) {
            listener.onBufferDone();
        }
    }


    public void changeStatus(int newStatus) {
        if (listener != null) {
            listener.onStateChanged(newStatus);
        }
    }



    //---------------------------------- native methods -------------------------------------------


    private native long nCreate(Object thiz);

    private native void nSetTypeOfDataGetting(int typeOfGetting, int datagettingModeParam, long handle);

    private native void nLoadDataFromUrl(String url, long handle);

    private native void nRunThread(long handle);

    private native void nStop(long handle);

    private native void nStopThreadAndDestroy(long handle);

    private native int nGetHttpPort(long handle);

    private native void nSetParam(String param, String value, long handle);




}
