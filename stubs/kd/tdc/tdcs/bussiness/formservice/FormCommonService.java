/*
 * Replacement of the talent common services' form service base (the real module can't be had
 * here): nothing of it is called.
 */
package kd.tdc.tdcs.bussiness.formservice;

public class FormCommonService {
}
