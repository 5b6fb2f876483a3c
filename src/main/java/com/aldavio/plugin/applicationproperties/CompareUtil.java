package com.aldavio.plugin.applicationproperties;

public final class CompareUtil 
{
    private static final String DOUBLE_STRING = "0.0";
    private static final String INTEGER_STRING = "0";
    
    /**
     * This method compares two values(Strings only) and figures out if they are numeric values or strings.
     * And it compares the values accordingly.
     * @param o1 - The first string to be compared.
     * @param o2 - The second string to be compared.
     * @return 0 if the two strings are equal.
     *         1 if the <code>o1</code> is greater than <code>o2</code>.
     *         -1 if the <code>o1</code> is lesser than <code>o2</code>.
     * @see Comparable 
     */
    public static int compareStringValues(final Object o1, final Object o2)
    {
        // Also covers two nulls, which give 0. Otherwise null sorts before any value.
        if (o1 == o2)
        {
            return 0;
        }
        else if (o1 == null)
        {
            return -1;
        }
        else if (o2 == null)
        {
            return 1;
        }
        else
        {
            int value = 0;

            try
            {
                // check whether the objects are numeric or not and then compare accordingly.
                Double.parseDouble(o1.toString());
                Double.parseDouble(o2.toString());

                Number n1 = null;
                // Values that Long.parseLong accepts stay exact as Long; others, such as "5.0" or
                // " 5", take the Double path.
                if (isLongObject(o1)) {
                    n1 = new Long(getDefaultNumberString(o1, false));
                }
                else {
                    n1 = new Double(getDefaultNumberString(o1, true));
                }

                Number n2 = null;
                if (isLongObject(o2)) {
                    n2 = new Long(getDefaultNumberString(o2, false));
                }
                else {
                    n2 = new Double(getDefaultNumberString(o2, true));
                }

                // Two longs compare exactly; otherwise as doubles. NaN compares equal to everything.
                return compareNumberValues(n1, n2);
            }
           catch (NumberFormatException nfe)
            {
                // The strings are not numbers. So do case insensitive comparison of 
                // the strings.
                final String s1 = (String) o1;
                final String s2 = (String) o2; 
                
                // Example: "10" against "9" gives 1 on the numeric path, but as text "10" sorts
                // first.
                final int result = s1.compareToIgnoreCase(s2);
                if (result < 0)
                {
                    value = -1;
                }
                else if (result > 0)
                {
                    value = 1;
                }
                else
                {
                    value = 0;
                }
                
                return value;
            }
        }
    }

    /*
     * * Compare two Number objects
     * * @param n1 - First number
     * * @param n2 - Second number
     * * @return 0 if the two are equal. -1 if <code>n1</code> is smaller than <code>n2</code>. 1 otherwise.
     */
    private static int compareNumberValues(final Number n1, final Number n2) {
        if (n1 instanceof Long && n2 instanceof Long) {
            return Long.compare(n1.longValue(), n2.longValue());
        }
        double d1 = n1.doubleValue();
        double d2 = n2.doubleValue();

        if (d1 < d2) {
            return -1;
        } else if (d1 > d2) {
            return 1;
        } else {
            return 0;
        }
    }

    /*
     * * Checks if the passed in Object can be parsed to an long.
     * * * @param obj
     * * @return true if the object can be parsed to a long. False otherwise.
     */
    private static boolean isLongObject(Object obj) {
        try {
            Long.parseLong(obj.toString());
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns the trimmed String representation of the input Object. If it is empty,
     * "0.0" or "0" is returned depending on <code>isDouble</code>.
     * 
     * @param obj - The object to get String representation from.
     * @param isDouble - Flag that indicates whether to consider the object a double or integer.
     * 
     * @return "0"/"0.0" if the trimmed string is empty. The trimmed string otherwise.
     */
    private static String getDefaultNumberString(final Object obj, final boolean isDouble) {
        final String str = obj.toString().trim();
        if(str.length() > 0) {
            return str;
        } else {
            return isDouble ? DOUBLE_STRING : INTEGER_STRING;
        }
    }
}
