// Stand-in for the host: the editor of a field of business base data (base data kept per master record).
package kd.bos.form.field;

public class BizBasedataEdit extends BasedataEdit {
}
