/*
 * Defines basic logging functions
 */
public final class Log {

    /*
     * Logging of exceptions
     */
    public static final void logException(Exception e) {
        e.printStackTrace();
    }

    /*
     * Logging of general messages
     */
    public static final void logMessage(String message) {
        System.out.println(message);
    }

    /**
     * On failure this prints the message and ends the VM with status 1.
     */
    public static final void assertTrue(boolean assertCondition, String failMessage) {
        if (!assertCondition) {
            System.out.println("ASSERT:" + failMessage);
            System.exit(1);
        }
    }

}
