// Stand-in for the host: a picture control.
package kd.bos.form.control;

public class Image extends Control {
}
