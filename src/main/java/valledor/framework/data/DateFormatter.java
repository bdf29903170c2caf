/*
 * Formats the current time as a fourteen-digit year-to-second string, synchronized because the one
 * shared SimpleDateFormat is not safe for concurrent use.
 */
package valledor.framework.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormatter {
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    
    public static synchronized String getTimestamp() {
    	Calendar ca = Calendar.getInstance();
    	return formatter.format(ca.getTime());
    }
}
