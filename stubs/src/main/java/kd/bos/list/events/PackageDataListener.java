// Stand-in for the host: formats one cell of a list as its rows are packed for showing.
package kd.bos.list.events;

public interface PackageDataListener {

    void packageData(PackageDataEvent e);
}
