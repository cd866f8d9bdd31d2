// Stand-in for the apps' own backend: its data (drivers, cars, routes, passengers, parents,
// leave records, trips, codes, suggestions, icons), held in memory and read from backend/seed.json.
package stubs.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {
    public List<Driver> drivers = new ArrayList<>();
    /** Cars by plate (`cp`, the driver's `car`). */
    public Map<String, Car> cars = new HashMap<>();
    public List<String> suggestions = new ArrayList<>();
    /** The last verification code sent, by phone. */
    public Map<String, String> codes = new HashMap<>();
    /** Uploaded JPEG icons by driver id. */
    public Map<Integer, byte[]> icons = new HashMap<>();

    public static class Driver {
        public int id;
        public String phone, password, car, icon, cid;
        /** "0" school-bus driver (login.do), "1" common driver (driverCommonLogin.do). */
        public String type;
    }

    public static class Car {
        /** In route order; a common driver's line holds stopId 0 (start) and 1 (end). */
        public List<Stop> stops = new ArrayList<>();
        public List<Passenger> passengers = new ArrayList<>();
        public List<Parent> parents = new ArrayList<>();
        public List<Leave> leaves = new ArrayList<>();
        public List<Position> positions = new ArrayList<>();
        public boolean running;
        /** Direction of the running or last trip: "0" towards the first stop, "1" towards the last. */
        public String direction;
    }

    public static class Stop {
        public String title, subTitle, wd, jd, address;
        public int stopId;
    }

    public static class Passenger {
        public int stopId;
        public String schoolNo, name, wd, jd;
    }

    public static class Parent {
        public String username, phone;
    }

    public static class Leave {
        public String username, reason, begintime, endtime, stop;
    }

    public static class Position {
        public double wd, jd;
        public String speed;
        public long time;
    }

    public Driver driverByPhone(String phone) {
        for (Driver d : drivers) {
            if (d.phone.equals(phone)) {
                return d;
            }
        }
        return null;
    }

    public Driver driverByCar(String car) {
        for (Driver d : drivers) {
            if (d.car.equals(car)) {
                return d;
            }
        }
        return null;
    }
}
