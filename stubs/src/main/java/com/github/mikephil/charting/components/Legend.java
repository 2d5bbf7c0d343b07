// Stand-in for MPAndroidChart 2.x's Legend (com.github.mikephil.charting.components). The plain
// LineChart stand-in draws no legend; only the switch is kept.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
