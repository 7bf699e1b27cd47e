// Stand-in for the host: runs an operation: its plug-ins and validators from metadata, in the host's order, then its effect.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDException;

public final class Operations {

    private Operations() {
    }

    /** Runs the operation on stored records, loaded by pk. */
    public static OperationResult execute(String opKey, String entity, Object[] pks, OperateOption option) {
        List<DynamicObject> objects = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject object = Store.get().load(entity, pk);
            if (object != null) {
                objects.add(object);
            }
        }
        return execute(opKey, entity, objects.toArray(new DynamicObject[0]), option);
    }

    public static OperationResult execute(String opKey, String entity, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        if (objects.length == 0) {
            result.setSuccess(false);
            result.setMessage("No data to " + opKey);
            return result;
        }
        option = option == null ? OperateOption.create() : option;
        Meta.Form form = Meta.form(entity);
        List<String> classes = form == null ? Collections.<String>emptyList() : form.operation(opKey);
        try {
            List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
            for (String name : classes) {
                AbstractOperationServicePlugIn plugin = Host.create(name);
                plugin.initialize(option, result);
                plugins.add(plugin);
            }
            PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
            plugins.forEach(p -> p.onPreparePropertys(prepare));
            AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
            plugins.forEach(p -> p.onAddValidators(validators));
            ExtendedDataEntity[] extended = new ExtendedDataEntity[objects.length];
            for (int i = 0; i < objects.length; i++) {
                extended[i] = new ExtendedDataEntity(objects[i], i);
            }
            Set<Integer> failed = new HashSet<>();
            for (AbstractValidator validator : validators.getValidators()) {
                validator.initialize(extended);
                prepare.getFieldKeys().addAll(validator.preparePropertys());
                validator.validate();
                if (!validator.getValidateResult().getAllErrorInfo().isEmpty()) {
                    result.getValidateResult().getValidateErrors().add(validator.getValidateResult());
                }
                failed.addAll(validator.getFailed());
            }
            List<DynamicObject> passed = new ArrayList<>();
            for (int i = 0; i < objects.length; i++) {
                if (!failed.contains(i)) {
                    passed.add(objects[i]);
                }
            }
            result.setSuccess(failed.isEmpty());
            if (passed.isEmpty()) {
                return result;
            }
            DynamicObject[] data = passed.toArray(new DynamicObject[0]);
            BeforeOperationArgs before = new BeforeOperationArgs(opKey, data);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.beforeExecuteOperationTransaction(before);
            }
            if (before.isCancel()) {
                result.setSuccess(false);
                result.setMessage(before.getCancelMessage());
                return result;
            }
            String[] convert = form == null ? null : form.statusConvert(opKey);
            for (DynamicObject object : data) {
                setStatus(opKey, object);
                if (convert != null) {
                    object.set(convert[0], convert[1]);
                }
            }
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(opKey, data);
            plugins.forEach(p -> p.beginOperationTransaction(begin));
            // Plug-ins' endOperationTransaction is never called in this stub, unlike the host,
            // which calls it after beginOperationTransaction and before
            // afterExecuteOperationTransaction; a plug-in that does its work there has no effect
            // here.
            for (DynamicObject object : data) {
                if (convert != null) {
                    Store.get().save(object);
                }
                store(opKey, object);
                result.getSuccessPkIds().add(object.getPkValue());
                result.getBillNos().put(object.getPkValue(), new ExtendedDataEntity(object, 0).getBillNo());
            }
            result.setBillCount(data.length);
            AfterOperationArgs after = new AfterOperationArgs(opKey, data);
            plugins.forEach(p -> p.afterExecuteOperationTransaction(after));
        } catch (KDException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            result.getSuccessPkIds().clear();
            result.getAllErrorInfo().add(new OperateInfo(e.getMessage(), null, ErrorLevel.Error));
        }
        return result;
    }

    /** The status the operation gives a record, set before its transaction begins. */
    private static void setStatus(String opKey, DynamicObject object) {
        String statusField = object.containsProperty("billstatus") ? "billstatus" : object.containsProperty("status") ? "status" : null;
        switch (opKey) {
            case "submit":
                setIfPresent(object, statusField, "B");
                break;
            case "audit":
                setIfPresent(object, statusField, "C");
                break;
            case "unsubmit":
            case "unaudit":
                setIfPresent(object, statusField, "A");
                break;
            case "enable":
                setIfPresent(object, "enable", "1");
                break;
            case "disable":
                setIfPresent(object, "enable", "0");
                break;
            default:
                break;
        }
    }

    /** The operation's own storing: the record is saved or deleted; other operations store nothing. */
    private static void store(String opKey, DynamicObject object) {
        switch (opKey) {
            case "save":
            case "submit":
            case "audit":
            case "unsubmit":
            case "unaudit":
            case "enable":
            case "disable":
                Store.get().save(object);
                break;
            case "delete":
                Store.get().delete(object.getDynamicObjectType().getName(), object.getPkValue());
                break;
            default:
                break;
        }
    }

    private static void setIfPresent(DynamicObject object, String field, Object value) {
        if (field != null && object.containsProperty(field)) {
            object.set(field, value);
        }
    }
}
