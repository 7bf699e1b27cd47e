// Stand-in for the host: the message centre; a sent message is kept as a record of the host table msg_message.
package kd.bos.servicehelper.workflow;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.workflow.engine.msg.info.MessageInfo;
import standin.Host;
import standin.Store;

public class MessageCenterServiceHelper {

    /**
     * The message is only stored and logged here, and no one receives it; the host delivers it to
     * the listed users.
     */
    public static Long sendMessage(MessageInfo info) {
        Map<String, Object> message = new LinkedHashMap<>();
        long id = Store.get().newId();
        message.put("id", id);
        message.put("title", info.getTitle());
        message.put("content", info.getContent());
        message.put("userids", String.valueOf(info.getUserIds()));
        message.put("type", info.getType());
        message.put("entitynumber", info.getEntityNumber());
        message.put("notifytype", info.getNotifyType());
        message.put("messagetag", info.getMessageTag().getLocaleValue());
        message.put("tplscene", info.getTplScene());
        message.put("templatenumber", info.getTemplateNumber());
        Store.get().seed("msg_message", Collections.singletonList(message));
        Host.log("message to " + info.getUserIds() + ": " + info.getTitle());
        return id;
    }
}
