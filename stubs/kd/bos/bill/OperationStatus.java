/*
 * Stand-in for the host platform's operation status (the real one can't be had here).
 */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW
}
