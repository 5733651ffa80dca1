/*
 * Holds a server name, a repository name and the plain and secure ports, set only by the
 * constructors, and builds the repository's base URL from them; two registrations are equal when
 * all four match.
 */
package com.quarelia.repositoryaccess;

public class RepositoryRegistration {

    public static final int DEFAULT_PORT = 80;
    public static final int DEFAULT_SECURE_PORT = 443;
    private String server;
    private String repository;
    private int port;
    private int securePort;

    /**
     * Omitted ports default to 80 and 443.
     */
    public RepositoryRegistration(String server, String repository) {
        this(server, repository, DEFAULT_PORT, DEFAULT_SECURE_PORT);
    }

    public RepositoryRegistration(String server, String repository, int port) {
        this(server, repository, port, DEFAULT_SECURE_PORT);
    }

    public RepositoryRegistration(String server, String repository, int port, int securePort) {
        this.server = server;
        this.repository = repository;
        this.port = port;
        this.securePort = securePort;
    }

    public String getServer() {
        return server;
    }

    public String getRepository() {
        return repository;
    }

    public int getPort() {
        return port;
    }

    public int getSecurePort() {
        return securePort;
    }

    public String getRepositoryHref(boolean secure) {
        StringBuilder sb = new StringBuilder();
        sb.append(secure ? "https://" : "http://");
        sb.append(repository);
        if (!secure && port != DEFAULT_PORT) {
            sb.append(":");
            sb.append(port);
        } else if (secure && securePort != DEFAULT_SECURE_PORT) {
            sb.append(":");
            sb.append(securePort);
        }
        sb.append("/lf");
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a base-class
        // instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RepositoryRegistration other = (RepositoryRegistration) obj;
        if (other.repository.equals(this.repository) && other.server.equals(this.server)
                && other.port == this.port && other.securePort == this.securePort) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields equals compares, so equal registrations hash alike; a null
        // name counts as 0.
        int hash = 7;
        hash = 71 * hash + (this.server != null ? this.server.hashCode() : 0);
        hash = 71 * hash + (this.repository != null ? this.repository.hashCode() : 0);
        hash = 71 * hash + this.port;
        hash = 71 * hash + this.securePort;
        return hash;
    }
}
