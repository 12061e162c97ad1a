/*
 * Holds a door's reader prox descriptor table as a plain bean: a door id, eight separately named
 * descriptor slots and an activity indicator flag, each set and read through its own accessor. The
 * byte arrays are stored and returned by reference. A caller that changes an array after setting
 * it, or an array it got from a getter, therefore changes the table as well.
 */
package com.assaabloy.shared.dsr.model.internal.readerconfig;

/**
 * The prox descriptor table of a door's reader: the encoded descriptor of each of its eight slots
 * (null where a slot is empty) and whether the activity indicator is on.
 */
public class ReaderProxDescriptor {

    /**
     * Id of the door whose reader this table describes.
     */
    private String doorId;

    /**
     * Slot 0 of eight. Slots 0 to 7 each have their own field and accessors rather than sharing an
     * array, so code that walks all the slots has to name each one.
     */
    private byte[] descriptor0;

    private byte[] descriptor1;

    private byte[] descriptor2;

    private byte[] descriptor3;

    private byte[] descriptor4;

    private byte[] descriptor5;

    private byte[] descriptor6;

    private byte[] descriptor7;

    /**
     * Defaults to false until setActivityindicator is called.
     */
    private boolean activityindicator;

    public String getDoorId() {
        return doorId;
    }

    public void setDoorId(String doorId) {
        this.doorId = doorId;
    }

    public byte[] getDescriptor0() {
        return descriptor0;
    }

    public void setDescriptor0(byte[] descriptor0) {
        this.descriptor0 = descriptor0;
    }

    public byte[] getDescriptor1() {
        return descriptor1;
    }

    public void setDescriptor1(byte[] descriptor1) {
        this.descriptor1 = descriptor1;
    }

    public byte[] getDescriptor2() {
        return descriptor2;
    }

    public void setDescriptor2(byte[] descriptor2) {
        this.descriptor2 = descriptor2;
    }

    public byte[] getDescriptor3() {
        return descriptor3;
    }

    public void setDescriptor3(byte[] descriptor3) {
        this.descriptor3 = descriptor3;
    }

    public byte[] getDescriptor4() {
        return descriptor4;
    }

    public void setDescriptor4(byte[] descriptor4) {
        this.descriptor4 = descriptor4;
    }

    public byte[] getDescriptor5() {
        return descriptor5;
    }

    public void setDescriptor5(byte[] descriptor5) {
        this.descriptor5 = descriptor5;
    }

    public byte[] getDescriptor6() {
        return descriptor6;
    }

    public void setDescriptor6(byte[] descriptor6) {
        this.descriptor6 = descriptor6;
    }

    public byte[] getDescriptor7() {
        return descriptor7;
    }

    public void setDescriptor7(byte[] descriptor7) {
        this.descriptor7 = descriptor7;
    }

    public void setActivityindicator(boolean activityindicator) {
        this.activityindicator = activityindicator;
    }
}
