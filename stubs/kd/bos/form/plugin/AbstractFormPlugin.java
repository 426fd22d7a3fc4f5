/*
 * Stand-in for the host platform's form plugin base (the real one can't be had here): a plugin
 * with its view.
 */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public abstract class AbstractFormPlugin {

    private final IFormView view = new IFormView();

    public IFormView getView() {
        return view;
    }
}
