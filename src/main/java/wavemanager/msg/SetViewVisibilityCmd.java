/*
 * Command object that stores a view and a visibility flag and, when executed, passes both to the
 * main window's visibility setter.
 */
package wavemanager.msg;

import wavemanager.AppContext;
import wavemanager.ICommand;
import wavemanager.IView;

public class SetViewVisibilityCmd implements ICommand {
    
    protected IView fView;
    protected boolean fVisible;
    
    public SetViewVisibilityCmd(IView view, boolean isVisible) {
        fView = view;
        fVisible = isVisible;
    }
    
    @Override
    public void execute() {
        AppContext.getInstance().getMainWinow().setViewVisibiltiy(fView, fVisible);
    }

}
