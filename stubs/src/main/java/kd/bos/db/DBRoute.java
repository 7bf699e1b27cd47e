// Stand-in for the host: which database a statement goes to; the stand-in has one.
package kd.bos.db;

public class DBRoute {

    public DBRoute(String routeKey) {
    }
}
