// Stand-in for the host: the address of the host's web context; the setting standin.domainContextUrl points it at this machine.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("standin.domainContextUrl", "http://localhost:8080/ierp");
    }
}
