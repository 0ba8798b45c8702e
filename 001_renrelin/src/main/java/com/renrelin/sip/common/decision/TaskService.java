/*
 * Keeps import task state and user decisions in Redis under two key prefixes, both keyed by upload
 * version code. Tasks live for 24 hours and decisions for 30 minutes. A waiting importer polls
 * with waitForDecision while another caller stores the answer through saveDecision.
 */
package com.renrelin.sip.common.decision;

import jakarta.annotation.Resource;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class TaskService {
    private static final String TASK_KEY_PREFIX = "import:task:";
    private static final String DECISION_KEY_PREFIX = "import:decision:";

    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    public void saveTask(ImportTask task) {
        String key = TASK_KEY_PREFIX + task.getUploadVersionCode();
        redisTemplate.opsForValue().set(key, task, 24, TimeUnit.HOURS);  // 保存任务，有效期 24 小时
    }

    public ImportTask getTask(String uploadVersionCode) {
        String key = TASK_KEY_PREFIX + uploadVersionCode;
        return (ImportTask) redisTemplate.opsForValue().get(key);
    }

    public void saveDecision(String uploadVersionCode, Boolean decision) {
        String key = DECISION_KEY_PREFIX + uploadVersionCode;
        redisTemplate.opsForValue().set(key, decision, 30, TimeUnit.MINUTES);  // 保存决策，有效期 30 分钟
    }


    /**
     * Polls the decision key once per second until a value appears or the deadline passes. A
     * 5-second timeout gives about five reads, and a timeout of zero returns null without reading.
     * The key is not removed after it is read, so another call within 30 minutes returns the same
     * value.
     */
    public Boolean waitForDecision(String uploadVersionCode, long timeout, TimeUnit unit) throws InterruptedException {
        String key = DECISION_KEY_PREFIX + uploadVersionCode;
        long endTime = System.currentTimeMillis() + unit.toMillis(timeout);

        while (System.currentTimeMillis() < endTime) {
            Boolean decision = (Boolean) redisTemplate.opsForValue().get(key);
            if (decision != null) {
                return decision;
            }
            // The last sleep can overrun the deadline by up to one second.
            Thread.sleep(1000); // 检查间隔1秒
        }
        return null; // 超时返回null
    }


    /**
     * The argument is used as the upload version code in the task key. The task is read, changed
     * and written back whole, which restarts its 24-hour expiry. A missing or expired task is
     * skipped silently.
     */
    public void updateTaskProgress(String sessionId, int progress) {
        ImportTask task = getTask(sessionId);
        if (task != null) {
            task.setProgress(progress);
            saveTask(task);
        }
    }
}
