/*
 * Stand-in for the host platform's show types (the real one can't be had here).
 */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage,
    Modal
}
