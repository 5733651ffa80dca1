import java.util.Calendar;

import com.quarelia.repositoryaccess.CalendarFormatType;
import com.quarelia.repositoryaccess.RepositoryRegistration;
import com.quarelia.repositoryaccess.Session;
import com.quarelia.repositoryaccess.SessionLocale;

/**
 * Connects to a repository, logs in, prints the session facts and the locale, and logs out.
 * Usage: SessionExample [--secure] server port repository [user password]
 * With --secure the port is the TLS port; without a user and password the login uses the
 * JVM's Kerberos credentials (krb5 and JAAS settings).
 */
public class SessionExample {
    public static void main(String[] args) {
        boolean secure = args.length > 0 && args[0].equals("--secure");
        int first = secure ? 1 : 0;
        if (args.length - first != 3 && args.length - first != 5) {
            System.err.println("usage: SessionExample [--secure] server port repository [user password]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[first + 1]);
        RepositoryRegistration registration = new RepositoryRegistration(args[first], args[first + 2], port, port);
        Session session = new Session();
        session.setSecure(secure);
        if (args.length - first == 5) {
            session.logIn(registration, args[first + 3], args[first + 4]);
        } else {
            session.logIn(registration);
        }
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
