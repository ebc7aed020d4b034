//  Stand-in for the application that the vendor's server hands out; stubs/serve packs it into app.jar.
public class StandInApp {

    public static void main(String[] args) {
        System.out.println("Stand-in application started");
    }
}
