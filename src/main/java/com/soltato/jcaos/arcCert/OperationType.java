package com.soltato.jcaos.arcCert;

/**
 * getInstance always makes a new object, so compare with toInt(), not ==, against the constants.
 */
public class OperationType {
    int value;

    public static OperationType Register = new OperationType(0);
    public static OperationType Issue = new OperationType(1);
    public static OperationType Transfer = new OperationType(2);
    public static OperationType Delete = new OperationType(3);

    OperationType(int value) {
        this.value = value;
    }

    /**
     * Creates an instance for the given operation type value.
     *
     * @param characteristic int
     * @return OperationType
     */
    public static OperationType getInstance(int characteristic) {
        return new OperationType(characteristic);
    }

    /**
     * operation type getter
     * 0:register, 1:issue, 2:transfer, 3:delete
     *
     * @return		int
     */
    public int toInt() {
        return this.value;
    }

    /**
     * Values outside 0..3 give an empty string.
     */
    public String toString() {
        switch (this.value) {
            case 0: return "register";
            case 1: return "issue";
            case 2: return "transfer";
            case 3: return "delete";
            default: return "";
        }
    }
}
