package kd.scmc.scmdi.form.plugin.form.warning;

import kd.scmc.scmdi.form.plugin.form.CommonGroupPlugin;

/**
 * 预警分组插件
 */
public class WarningGroupPlugin extends CommonGroupPlugin {
}
