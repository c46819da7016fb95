/*
 * Polls every 100 ms, logging the view sizes, until the activity's default view reports a nonzero
 * width, then resumes the MIDlet on this thread.
 */
package org.velnora.dsa01;

final class ResumeThread extends Thread {
	
    private final J2ABMIDletActivity j2abmiDletActivity;
    
    ResumeThread(J2ABMIDletActivity j2abmiDletActivity) {
    	this.j2abmiDletActivity = j2abmiDletActivity;
    }
    
    public void run() {
        // wait for view size
        while (j2abmiDletActivity.defaultView.getWidth()==0) {
            try {
            	Thread.sleep(100);
        		System.out.println("W:"+j2abmiDletActivity.defaultView.getWidth()
        				+",H:"+j2abmiDletActivity.defaultView.getHeight()
        				+",MW:"+j2abmiDletActivity.defaultView.getMeasuredWidth()
        				+",MH:"+j2abmiDletActivity.defaultView.getMeasuredHeight()
        				);
    		} catch (Exception e) {
    			e.printStackTrace();
    			MainMenu.AddException(e);
    		}
        }
        // Errors are printed and recorded via MainMenu; a failed resume is rethrown, which ends
        // this thread.
        try {
        	j2abmiDletActivity.midlet.doResumeApp();
        } catch (Exception e) {
			e.printStackTrace();
			MainMenu.AddException(e);
        	throw new RuntimeException("couldn't resume MIDlet");
        }
    }
    
};
