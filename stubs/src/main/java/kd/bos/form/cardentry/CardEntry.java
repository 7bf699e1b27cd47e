// Stand-in for the host: the control that shows an entry as cards, one card a row.
package kd.bos.form.cardentry;

import kd.bos.form.control.Control;

public class CardEntry extends Control {
}
