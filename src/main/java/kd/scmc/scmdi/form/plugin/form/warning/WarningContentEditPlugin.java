/*
 * Edits a warning expression text. The tree is built from the JSON list in "param_tree", and the
 * text field starts from "param_text". Clicking a node whose data carries an expressionText
 * inserts that text at the field's cursor, with a space on each side. OK, or Yes on the
 * special_field confirm box, returns a map holding the text to the parent and closes the form.
 */
package kd.scmc.scmdi.form.plugin.form.warning;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 预警内容表达式编辑插件
 */
public class WarningContentEditPlugin extends AbstractFormPlugin implements TreeNodeClickListener, IConfirmCallBack {

	private static final String TXT_TEXT = "text";
	private static final String TREE_VIEW = "tree_view";
	private static final String BTN_OK = "btn_ok";
	private static final String PARAM_TEXT = "param_text";
	private static final String PARAM_TREE = "param_tree";
	/**
	 * Callback id that confirmCallBack compares case-insensitively to decide whether a closed
	 * message box should return the text.
	 */
	public static final String KEY_SPECIAL_FIELD = "special_field";
	/**
	 * Length caps on the edited text: 255 when the custom parameter "type" is
	 * "monitor_notify_title", 2000 otherwise.
	 */
	private static final int MAX_TITLE_LENGTH = 255;
	private static final int MAX_CONTENT_LENGTH = 2000;

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] {BTN_OK});
		TreeView treeView = getView().getControl(TREE_VIEW);
		treeView.addTreeNodeClickListener(this);
	}

	@Override
	public void click(EventObject e) {
		super.click(e);
		Control control = (Control) e.getSource();
		if (BTN_OK.equals(control.getKey())) {
			IFormView view = this.getView();
			view.returnDataToParent(this.getReturnData());
			view.close();
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		if (StringUtils.equalsIgnoreCase(KEY_SPECIAL_FIELD, messageBoxClosedEvent.getCallBackId())) {
			// Only Yes returns and closes. Any other answer leaves the editor open with its text
			// unchanged.
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
				IFormView view = this.getView();
				view.returnDataToParent(this.getReturnData());
				view.close();
			}
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		List<TreeNode> root = this.getRootNodes();
		if (null != root){
			TreeView treeView = this.getTreeView();
			treeView.addNodes(root);
		}
		FormShowParameter param = this.getView().getFormShowParameter();
		String text = param.getCustomParam(PARAM_TEXT);
		// A missing text parameter becomes "", so the substring work in treeNodeClick always
		// starts from a string.
		this.getModel().setValue(TXT_TEXT, text == null ? "" : text);
	}

	/**
	 * 树节点点击事件
	 * @param e 事件
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		String nodeId = e.getNodeId().toString();
		if (StringUtils.isBlank(nodeId)) {
			return;
		}
		//1.查找rootNode
		List<TreeNode> rootNodes = getRootNodes();
		if (null != rootNodes && !rootNodes.isEmpty()) {
			TreeNode selectedNode = null;
			//2.遍历
			for (TreeNode treeNode : rootNodes) {
				// Each root is searched up to 16 levels deep, and the first root containing the id
				// wins.
				TreeNode find = treeNode.getTreeNode(nodeId, 16);
				if (null != find) {
					selectedNode = find;
					break;
				}
			}
			if (selectedNode == null) {
				return;
			}
			//3.获取表达式
			Map<String, Object> data = (Map<String, Object>) selectedNode.getData();
			// Nodes without data or without an expressionText are ignored, so clicking them leaves
			// the text as it is.
			if (data == null) {
				return;
			}
			String expressionText = (String) data.get("expressionText");
			if (StringUtils.isEmpty(expressionText)) {
				return;
			}
			IDataModel model = this.getModel();
			String text = this.getModel().getDataEntity().getString(TXT_TEXT);
			// The text is split at the cursor and the expression is spliced in with spaces. For
			// text "a>b", cursor 1 and expression "X", the result is "a X >b".
			int cursorFocusIndex = this.getCursorFocusIndex(this.getView(), TREE_VIEW, TXT_TEXT);
			String postText = text.substring(cursorFocusIndex);
			String preText = text.substring(0, cursorFocusIndex);
			StringBuilder showText = new StringBuilder().append(preText).append(" ").append(expressionText).append(" ").append(postText);
			String type = this.getView().getFormShowParameter().getCustomParam("type");
			int maxLength = "monitor_notify_title".equals(type) ? MAX_TITLE_LENGTH : MAX_CONTENT_LENGTH;
			// The cap applies to the whole result, spaces included. A title of 250 characters plus
			// a 5-character expression gives 257, which exceeds 255, so the text is left unchanged
			// and a tip is shown.
			if (showText.length() > maxLength) {
				this.getView().showTipNotification("文本长度已达上限");
				return;
			}
			model.setValue(TXT_TEXT, showText.toString());
		}
	}

	/**
	 * 取光标焦点
	 * @param view 整个前端视图对象
	 * @param stateControlKey 读取视图状态的控件key
	 * @param textFieldKey 输入框控件在界面的key
	 * @return
	 */
	private int getCursorFocusIndex(IFormView view, String stateControlKey, String textFieldKey) {
		// The default is the end of the current text, or 0 when it is blank. If the client view
		// state of stateControlKey is a map, an Integer under focus[textFieldKey] is used. Without
		// a "focus" entry, a top-level value for the field is used instead.
		String textValue = (String) view.getModel().getValue(textFieldKey);
		int cursorIndex = StringUtils.isBlank(textValue) ? 0 : textValue.length();
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		Object viewState = proxy.getViewState(stateControlKey);
		if (viewState instanceof Map){
			Map map = (Map) viewState;
			if (map.get("focus") != null){
				Map focus = (Map) map.get("focus");
				if (focus.get(textFieldKey) != null) {
					if (focus.get(textFieldKey) instanceof Integer){
						cursorIndex = (Integer) focus.get(textFieldKey);
					}
				}
			} else {
				if (map.get(textFieldKey) != null){
					cursorIndex = (Integer)map.get(textFieldKey);
				}
			}
		}
		return cursorIndex;
	}

	/**
	 * 获取树视图
	 * @return
	 */
	private TreeView getTreeView() {
		return this.getView().getControl(TREE_VIEW);
	}

	/**
	 * 获取指定树数据
	 * @return
	 */
	private List<TreeNode> getRootNodes() {
		FormShowParameter param = this.getView().getFormShowParameter();
		// The parameter holds a JSON list of TreeNode roots. A blank value gives an empty list
		// rather than null.
		String json = param.getCustomParam(PARAM_TREE);
		if (StringUtils.isNotBlank(json)) {
			return SerializationUtils.fromJsonStringToList(json, TreeNode.class);
		}
		return new ArrayList<>();
	}

	/**
	 * 获取返回数据
	 * @return
	 */
	private Map<String, Object> getReturnData() {
		// Only the "text" entry is returned, holding the edited expression as it stands in the
		// model.
		Map<String, Object> returnDataMap = new HashMap<>(16);
		String text = this.getModel().getDataEntity().getString(TXT_TEXT);
		returnDataMap.put(TXT_TEXT, text);
		return returnDataMap;
	}
}
