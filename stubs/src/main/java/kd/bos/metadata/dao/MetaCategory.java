// Stand-in for the host: the kinds of design metadata.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form
}
