/*
 * Stand-in for the host platform's code rules (the real one can't be had here): one new, unique,
 * increasing bill number per object.
 */
package kd.bos.servicehelper.coderule;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    public static List<String> getNumbers(String entityNumber, List<DynamicObject> dynamicObjects) {
        return dynamicObjects.stream().map(dy -> String.format("%s-%08d", entityNumber, SEQUENCE.incrementAndGet()))
                .collect(Collectors.toList());
    }
}
