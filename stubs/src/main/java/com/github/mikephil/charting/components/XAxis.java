// Stand-in for MPAndroidChart 2.x's XAxis (com.github.mikephil.charting.components): where the
// x labels go and how many are skipped between two drawn labels.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private int labelsToSkip = 0;
    private boolean avoidFirstLastClipping;
    private boolean drawGridLines = true;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }


    public void setLabelsToSkip(int labelsToSkip) {
        this.labelsToSkip = Math.max(0, labelsToSkip);
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    public void setAvoidFirstLastClipping(boolean avoidFirstLastClipping) {
        this.avoidFirstLastClipping = avoidFirstLastClipping;
    }


    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

}
