/*
 * Drives a field-picker dialog. It deserializes a JSON tree from the form's custom parameters into
 * a TreeView. The user either focuses one node or checks several, and OK returns the chosen nodes
 * to the parent view as a JSON array string. The tree JSON is parsed again each time it is needed
 * (binding, OK, search); only SelectParams is kept in a field. Search steps through the matches
 * one per Enter press, keeping the match list and a position in the page cache under keys prefixed
 * with the page id. The filter panel is shown and enabled only in single-select mode.
 */
package kd.scmc.scmdi.form.plugin.form.warning;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.scmdi.form.common.utils.colsselect.SelectParams;

import org.apache.commons.lang3.StringUtils;

public class ColsTreeSelectPlugin extends AbstractFormPlugin implements TreeNodeClickListener,TreeNodeCheckListener, SearchEnterListener {

	// 根节点最大迭代层级限制
	private Integer PROPERTY_MAX_LEVEL=6;

	// 日志
	private static final Log log = LogFactory.getLog(ColsTreeSelectPlugin.class);

	// 选中的节点
	private static final String CACHE_SELECTED_NODE_IDS = "selectedNodeIds";

	// 取消按钮
	private static final String BT_CANCEL = "btncancel";

	// 确定按钮
	private static final String BT_OK = "btnok";

	// 属性树
	private static final String C_TREE = "tree";

	// 搜索框
	private static final String C_SEARCH="search";

	//过滤面板
	private static final String AP_FILTER = "filterap";

	/**
	 * 组装传递参数
	 */
	private SelectParams params;

	/**
	 * Built on first call from the form's custom parameters and then reused for the life of this
	 * plugin instance.
	 */
	private SelectParams getParams() {
		if (params == null) {
			Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
			params = new SelectParams();
			params.fillByFormShowParameter(customParams);
		}
		return params;
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { BT_CANCEL, BT_OK });
		Search search = getControl(C_SEARCH);
		search.addEnterListener(this);
		TreeView tree = getControl(C_TREE);
		tree.addTreeNodeClickListener(this);
		tree.addTreeNodeCheckListener(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.bindTree();
	}

	/**
	 * 绑定属性树
	 */
	private void bindTree() {
		IFormView view = this.getView();
		TreeNode rootNode = this.parseTree();
		TreeView tree = view.getControl("tree");
		tree.addNode(rootNode);
		// The multi flag decides two things: whether the tree shows checkboxes, and whether the
		// filter panel is usable at all.
		boolean isMulti = this.getParams().isMulti();
		tree.setMulti(isMulti);
		view.setEnable(!isMulti, AP_FILTER);
		view.setVisible(!isMulti, AP_FILTER);
	}

	/**
	 * 解析节点树json对象
	 * @return
	 */
	private TreeNode parseTree() {
		String treeStr = this.getParams().getJsonTree();

		// A blank tree still yields a root node, with id "0" and a message as its text, so the
		// view always has something to show.
		if (StringUtils.isBlank(treeStr)) {
			return (new TreeNode("", "0", ResManager.loadKDString("没有指定实体对象。", "ColsTreeSelectPlugin_0", "scmc-scmdi-form", new Object[0])));
		}

		TreeNode rootNode = null;
		// A parse failure gets the same kind of placeholder root, with a different message, and
		// the raw JSON is logged, so no exception leaves this method.
		try {
			rootNode = SerializationUtils.fromJsonString(treeStr, TreeNode.class);
		} catch (Exception e) {
			rootNode = new TreeNode("", "0", ResManager.loadKDString("字段树解析失败。", "ColsTreeSelectPlugin_1", "scmc-scmdi-form", new Object[0]));
			log.error(String.format("字段树解析失败:jsonTree[%s]。", treeStr), e);
		}

		return rootNode;
	}

	/**
	 * 字段面板按钮点击事件
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {

			case BT_OK:
				this.clickOK(evt);
				break;
			case BT_CANCEL:
				this.clickCancel(evt);
				break;

			default:
				break;
		}
	}

	/**
	 * 取消选择
	 *
	 * @param evt
	 */
	private void clickCancel(EventObject evt) {
		getView().close();
	}

	/**
	 * 选择确认
	 *
	 * @param evt
	 */
	private void clickOK(EventObject evt) {
		IFormView view = this.getView();

		List<String> ids = this.getSelectedNodeId();
		JSONArray returnInfo = this.getReturnInfo(ids);

		// The parent receives the array serialized as a string, not the JSONArray object.
		view.returnDataToParent(returnInfo.toJSONString());
		view.close();
	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		// In multi mode the selection comes from the checkboxes, so plain clicks are ignored.
		if (this.getParams().isMulti()) {
			return;
		}

		String currNodeId = (String) e.getNodeId();
		if (StringUtils.isBlank(currNodeId)) {
			currNodeId = "";
		}

		this.getPageCache().put(CACHE_SELECTED_NODE_IDS, currNodeId);
	}

	/**
	 * 获取选中的节点
	 * @return
	 */
	private List<String> getSelectedNodeId(){
		TreeView tree = this.getControl(C_TREE);
		TreeView.TreeState treeState = tree.getTreeState();
		// Multi mode returns every checked id. Single mode returns a one-element list holding the
		// focused node id.
		if(this.getParams().isMulti()) {
			return treeState.getCheckedNodeIds();
		}else {
			List<String> ids = new ArrayList<>();
			String nodeId = treeState.getFocusNodeId();
			ids.add(nodeId);
			return ids;
		}
	}

	/**
	 * 根据ids获取返回数据
	 * @param ids
	 * @return
	 */
	private JSONArray getReturnInfo(List<String> ids) {
		JSONArray infos = new JSONArray();
		// A null list yields an empty array, which the parent receives as "[]".
		if (ids==null) {
			return infos;
		}

		TreeNode tree = this.parseTree();
		TreeNode node=null;

		for (String id:ids) {

			// Id "0" is the id the placeholder roots from parseTree carry, so picking it returns
			// nothing.
			if("0".equals(id)) {
				//根节点不用返回
				continue;
			}

			// Ids that are not found within PROPERTY_MAX_LEVEL levels are skipped silently.
			node = tree.getTreeNode(id, PROPERTY_MAX_LEVEL);

			if (node != null) {
				JSONObject info = new JSONObject(2);
				info.put("id", node.getId());
				info.put("text", node.getText());
				info.put("type", node.getType());
				info.put("additionalProp", node.getLongNumber());
				Object data = node.getData();
				// Field metadata is copied only when the node data is a map. Missing lengths
				// become 0: data {"maxlength":50} yields minlength 0 and maxlength 50, while
				// entrykey and entryname stay null when absent.
				if(data instanceof Map) {
					Map<String, Object> fieldLenMap = (Map<String, Object>) data;
					info.put("fieldName", fieldLenMap.get("fieldName"));
					Integer minLen = (Integer) fieldLenMap.get("minlength");
					Integer maxLen = (Integer) fieldLenMap.get("maxlength");
					String entryKey = (String) fieldLenMap.get("entrykey");
					String entryName = (String) fieldLenMap.get("entryname");
					minLen = minLen == null ? 0 : minLen;
					maxLen = maxLen == null ? 0 : maxLen;
					info.put("minlength", minLen);
					info.put("maxlength", maxLen);
					info.put("entrykey", entryKey);
					info.put("entryname", entryName);
				}
				infos.add(info);
			}
		}

		return infos;
	}

	@Override
	public void treeNodeCheck(TreeNodeCheckEvent treeNodeCheckEvent) {

	}

	@Override
	public void search(SearchEnterEvent e) {
		final String searchText = e.getText();
		final TreeNode rootNode= parseTree();
		final IPageCache pageCache = this.getPageCache();
		final String pageId = this.getView().getPageId();
		// Prefixing the keys with the page id keeps the search state of each open dialog separate.
		final String searchNodesCacheKey=pageId+"_searchNodes";
		final String matchNodesCacheKey=pageId+"_matchNodes";
		final String oldSearchTextCacheKey=pageId+"_oldSearchText";
		final String searchIndexCacheKey=pageId+"_searchIndex";

		// The previous text is read before it is overwritten, so this press can tell whether the
		// user changed the query.
		final String oldSearchText = pageCache.get(oldSearchTextCacheKey);
		pageCache.put(oldSearchTextCacheKey,searchText);
		final String matchNodesCache = pageCache.get(matchNodesCacheKey);
		List<TreeNode> treeNodes;

		// Because && binds tighter than ||, matches are recomputed when the text changed from a
		// known earlier value, or when no match list is cached yet, as on the first press. A
		// recompute restarts the position at 0.
		if (oldSearchText != null && !oldSearchText.equals(searchText)||StringUtils.isBlank(matchNodesCache)) {
			treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText,PROPERTY_MAX_LEVEL);
			pageCache.put(matchNodesCacheKey,SerializationUtils.toJsonString(treeNodes));//更新全部符合条件的节点
			pageCache.put(searchNodesCacheKey,SerializationUtils.toJsonString(treeNodes));//更新本次符合条件的节点
			pageCache.put(searchIndexCacheKey, String.valueOf(0));//更新索引为0
		}else {
			// With the same text, the stored step list is reused, falling back to the full match
			// list when the step list is blank.
			String searchNodesCache = pageCache.get(searchNodesCacheKey);
			if (StringUtils.isBlank(searchNodesCache)) {
				treeNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
			}else {
				treeNodes = SerializationUtils.fromJsonStringToList(searchNodesCache, TreeNode.class);
			}
		}
		// With no match, the empty result is cached and the index reset before the "nothing found"
		// tip is shown.
		if (treeNodes.isEmpty()) {
			//未找到搜索项，清空缓存，查看视图
			treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText,PROPERTY_MAX_LEVEL);
			pageCache.put(matchNodesCacheKey,SerializationUtils.toJsonString(treeNodes));
			pageCache.put(searchNodesCacheKey,SerializationUtils.toJsonString(treeNodes));
			pageCache.put(searchIndexCacheKey, String.valueOf(0));
			this.getView().showTipNotification(ResManager.loadKDString("已完成搜索,没有找到搜索项。", "ColsTreeSelectPlugin_2", "scmc-scmdi-form", new Object[0]));
		}else {
			TreeView treeView = this.getView().getControl(C_TREE);
			if (StringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
				// Each press shows the match at the stored index and advances it. With 3 matches,
				// presses one to three show matches 0, 1 and 2, leaving the index at 3. The fourth
				// press shows "search finished" and resets the index to 0, so the fifth starts
				// over.
				int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));
				if (indexCache < treeNodes.size()) {
					// The match is selected, its parent is shown, and the node is focused, so the
					// tree scrolls to it.
					treeView.treeNodeClick(treeNodes.get(indexCache).getParentid(),treeNodes.get(indexCache).getId());
					treeView.showNode(treeNodes.get(indexCache).getParentid());
					treeView.focusNode(treeNodes.get(indexCache));
					indexCache++;
					pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));
				}else {
					this.getView().showTipNotification(ResManager.loadKDString("已完成搜索。", "ColsTreeSelectPlugin_3", "scmc-scmdi-form", new Object[0]));
					pageCache.put(searchIndexCacheKey, String.valueOf(0));
				}
			}else {
				// Without a stored index, the first match is shown and the index is set to 0, so
				// the next press lands on the first match again.
				treeView.treeNodeClick(treeNodes.get(0).getParentid(),treeNodes.get(0).getId());
				treeView.showNode(treeNodes.get(0).getParentid());
				treeView.focusNode(treeNodes.get(0));
				pageCache.put(searchIndexCacheKey, String.valueOf(0));
			}
			pageCache.put(searchNodesCacheKey,SerializationUtils.toJsonString(treeNodes));
		}
	}
	
}
