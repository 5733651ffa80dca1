import java.util.Calendar;

import com.quarelia.repositoryaccess.CalendarFormatType;
import com.quarelia.repositoryaccess.RepositoryRegistration;
import com.quarelia.repositoryaccess.Session;
import com.quarelia.repositoryaccess.SessionLocale;

/**
 * Connects to a repository, logs in, prints the session facts and the locale, and logs out.
 * Usage: SessionExample server port repository user password
 */
public class SessionExample {
    public static void main(String[] args) {
        if (args.length != 5) {
            System.err.println("usage: SessionExample server port repository user password");
            System.exit(2);
        }
        Session session = new Session();
        session.connect(new RepositoryRegistration(args[0], args[2], Integer.parseInt(args[1])));
        session.logIn(args[3], args[4]);
        try {
            System.out.println("session id:      " + session.getId());
            System.out.println("user:            " + session.getUsername() + " (" + session.getUserSID() + ")");
            System.out.println("privileges:      " + session.getPrivileges());
            System.out.println("feature rights:  " + session.getFeatureRights());
            System.out.println("audit mask:      " + session.getAuditMask());
            System.out.println("logged in at:    " + session.getLoginTime().getTime());
            System.out.println("last activity:   " + session.getLastActivity().getTime());
            System.out.println("read-only:       " + session.isReadOnly());
            System.out.println("server version:  " + session.getMajorServerVersion() + "." + session.getMinorServerVersion());
            SessionLocale locale = session.getLocale();
            System.out.println("locale:          " + locale.getLocaleName() + ", time zone " + locale.getTimeZoneId()
                + ", calendar " + locale.getCalendarType());
            System.out.println("display name:    " + locale.getDisplayName());
            System.out.println("now:             " + locale.format(Calendar.getInstance(), CalendarFormatType.LONG_DATE_TIME));
        } finally {
            session.close();
        }
    }
}
