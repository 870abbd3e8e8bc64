package ks.cm.antivirus.main;

/**
 * Writes the stack of the blocked main thread into an ANR log.
 */
public class ANRWatchDogImpl {

    public void onAppNotResponding(Thread mainThread) {
        StringBuilder trace = new StringBuilder("----main thread stack----\n");
        for (StackTraceElement element : mainThread.getStackTrace()) {
            trace.append("\tat ").append(element).append('\n');
        }
        MyCrashHandler.getInstance().writeAnrLog(trace.toString());
    }
}
