/*
 * Java wrapper around a native video player. init creates the native player, setDataGettingObject
 * links it to a data source by handle, and startPlayTask starts playback on a background thread
 * once the SurfaceHolder's surface is valid. setListeners tells the native side to connect or
 * disconnect its callbacks, while updateTextureSize and changeStatus pass size and status changes
 * to the stored listeners. Every native call is skipped when the library failed to load.
 */
package tv.elvelio.video;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

public class OpenMaxPlayer {

    private static boolean libraryLoaded;

    private static String logTag = "OpenMaxPlayer";

    private PlayerCallbacks listener;

    private SurfaceHolder surfaceHolder;

    private PlayTask playTask = null;

    private long nativeHandle;

    private PlayerStatusListener statusListener;



    public OpenMaxPlayer() {}


    public  void updateTextureSize(int width, int height) {

        if (listener != null) {
            // The aspect ratio is a float width / height, so 1920x1080 gives about 1.78. sar_num
            // is always 0 here, and a height of 0 gives Infinity or NaN rather than an exception.
            listener.onVideoSizeChanged(width, height, 0, (float) width / height);
        }
    }


    public void changeStatus(int newStatus) {

        // Only PLAYING also reaches the PlayerCallbacks listener, while every status, PLAYING
        // included, goes to the status listener.
        if (newStatus == PlayerStatusListener.PLAYING) {
            if (listener != null) {
                listener.onPlaying();
            }
        }

        if (statusListener != null) {
            statusListener.onStatusChanged(newStatus);
        }
    }



    static {
        try {
            System.loadLibrary("tv_lib");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.getMessage();
            libraryLoaded = false;
            e.printStackTrace();
        }
    }




    public void init() {

        if (libraryLoaded) {
            // nativeHandle stays 0 if the library is missing.
            nativeHandle = this.nInit();
        }

    }



    public void setDataGettingObject(long pointerOfDataGetting) {
        if (libraryLoaded) {
            this.nSetDataGettingObject(pointerOfDataGetting, nativeHandle);
        }
    }




    public void destroy() {
        if (libraryLoaded) {
            this.ndestroy(nativeHandle);
        }
    }



    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }





    /**
     * cancel(true) interrupts the worker. A task sleeping while it waits for the surface then
     * returns through its InterruptedException branch without playing. nstop runs in either case.
     */
    public void stopPlayTask() {

        if (playTask != null) {
            try {
                playTask.cancel(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (libraryLoaded) {
            this.nstop(nativeHandle);
        }
    }



    private class PlayTask extends AsyncTask<Object, Object, Boolean> {

        public PlayTask() {}

        @Override
        protected Boolean doInBackground(Object... param) {
            if (libraryLoaded) {
                if (surfaceHolder != null) {
                    // Up to 3 checks, with a 200 ms sleep after each failed one, so about 600 ms
                    // at most before the error log.
                    int cycles = 3;
                    do {
                        if (surfaceHolder.getSurface().isValid()) {
                            nsetSurface(surfaceHolder.getSurface(), nativeHandle);
                            nplay(nativeHandle);
                            return true;
                        } else {
                            try {
                                Thread.sleep(200);
                                cycles--;
                                // continue jumps to the while condition, so the loop ends after
                                // the third failed check.
                                continue;
                            } catch (InterruptedException e) {
                                // stopPlayTask cancelled the task: it ends without playing.
                                e.printStackTrace();
                                return true;
                            }
                        }
                    } while (cycles > 0);
                    Log.e(logTag, "Surface is not valid!!!!");
                } else {
                    // With no holder, playback starts without any surface being set.
                    nplay(nativeHandle);
                    Log.e(logTag, "Holder is null!!!!");
                }
            }

            // The result is always true, and onPostExecute ignores it.
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {

        }
    }


    public void setListeners(PlayerCallbacks listener, PlayerStatusListener statusListener) {
        if (libraryLoaded) {
            // Only a null PlayerCallbacks disconnects native callbacks; the status listener plays
            // no part in choosing the native call.
            if (listener == null) {
                this.nDisConnectCallbacks(nativeHandle);
            } else {
                this.nConnectCallbacks(nativeHandle);
            }
        }
        this.listener = listener;
        this.statusListener = statusListener;
    }




    /**
     * THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it on the
     * serial executor. An earlier task is not cancelled here; only its reference is replaced.
     */
    public void startPlayTask() {

            this.playTask = new PlayTask();
            playTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }



    //--------------------------------------- native methods --------------------------------------


    private native long nInit();

    private native void nSetDataGettingObject(long branerex_data, long obj);

    private native void ndestroy(long obj);

    private native void nsetSurface(Surface surface, long obj);

    private native void nplay(long obj);

    private native void nstop(long obj);

    private native long nConnectCallbacks(long handle);

    private native long nDisConnectCallbacks(long handle);



}
