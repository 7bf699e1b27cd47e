// Stand-in for the host: the scheduler; jobs and plans are stored records (host tables sch_job, sch_schedule).
package kd.bos.schedule.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import standin.Store;
import standin.Values;

public class JobDispatcherProxy {

    public static final String JOBS = "sch_job";
    public static final String PLANS = "sch_schedule";

    /** Stores the job; returns its id. */
    public String createJob(JobInfo job) {
        Map<String, Object> record = new LinkedHashMap<>();
        String id = String.valueOf(Store.get().newId());
        record.put("id", id);
        record.put("number", job.getNumber());
        record.put("name", job.getName());
        record.put("appid", job.getAppId());
        record.put("jobtype", job.getJobType().name());
        record.put("taskclassname", job.getTaskClassname());
        record.put("enable", job.isEnable());
        record.put("runbyuserid", job.getRunByUserId());
        record.put("runbylang", job.getRunByLang().name());
        record.put("params", JSON.toJSONString(job.getParams()));
        // Only adds the row to the local store in this stub; unlike the platform's scheduler,
        // nothing registers the job to run.
        Store.get().seed(JOBS, Collections.singletonList(record));
        return id;
    }

    /** Stores the plan; returns its id. */
    public String createPlan(PlanInfo plan) {
        Map<String, Object> record = new LinkedHashMap<>();
        String id = String.valueOf(Store.get().newId());
        record.put("id", id);
        record.put("jobid", plan.getJobId());
        record.put("number", plan.getNumber());
        record.put("name", plan.getName());
        record.put("starttime", Values.text(plan.getStartTime().getTime()));
        record.put("endtime", Values.text(plan.getEndTime().getTime()));
        record.put("repeatmode", plan.getRepeatMode().name());
        record.put("cronexpression", plan.getCronExpression());
        record.put("enable", plan.isEnable());
        // The plan is likewise only stored, so no job fires at its cron times here.
        Store.get().seed(PLANS, Collections.singletonList(record));
        return id;
    }

    public void deleteJob(String jobId) {
        Store.get().delete(JOBS, jobId);
    }

    public void deletePlan(String planId) {
        Store.get().delete(PLANS, planId);
    }
}
