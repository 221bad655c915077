/**
 * Ends the app when back is pressed on the welcome screen.
 */
object AppExit {
    fun exit() {
        // Kills this app's own process, found by its pid, at once.
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
