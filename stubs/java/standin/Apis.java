/* Part of the backend stand-in (see Server): registers every endpoint and page. */
package standin;

final class Apis {
    private Apis() {
    }

    static void registerAll() {
        ImApi.register();
        PayApi.register();
        MoneyApi.register();
        UserApi.register();
        GroupApi.register();
        HongbaoApi.register();
    }
}
