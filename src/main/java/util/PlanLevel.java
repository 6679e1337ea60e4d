package util;

/**
 * The plan of a user type (1..5) as a level 0..4; a higher level is a higher plan.
 */
public class PlanLevel {

    public static int level(int userType) {
        return userType - 1;
    }
}
