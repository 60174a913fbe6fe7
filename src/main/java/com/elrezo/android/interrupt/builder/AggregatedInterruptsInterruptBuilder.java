package com.elrezo.android.interrupt.builder;

public class AggregatedInterruptsInterruptBuilder extends InterruptBuilder {

    private static final String LOG_TAG = AggregatedInterruptsInterruptBuilder.class.getSimpleName();

    /***
     * @param interrupts represents all the interrupts to be triggered -  being built using the ***InterruptBuilder*** classes
     */

    public AggregatedInterruptsInterruptBuilder(String ... interrupts) {
        for(String interrupt : interrupts){
            appendQueryParameter("interrupt", interrupt);
        }
    }

    @Override
    protected String getPath() {
        return "/aggregatedInterrupts";
    }

}
