// Stand-in for the host: a button; its clicks go to its click listeners.
package kd.bos.form.control;

public class Button extends Control {
}
