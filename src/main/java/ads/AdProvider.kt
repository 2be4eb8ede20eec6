package ads

/** The ad networks the feeds load from. */
enum class AdProvider {
    Admob,
    Yandex
}
