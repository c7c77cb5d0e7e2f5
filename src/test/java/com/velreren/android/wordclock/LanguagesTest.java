/*
 * Checks that five app languages word the same times alike on the clock page and on a widget, and
 * that one-o'clock forms, case endings, next-hour naming and spoken text come out right. check
 * builds one Clock, which stores the language and opens MainActivity. It then sends each TIMES
 * entry through the clock's Messenger and also paints it with the given painter, and compares both
 * results to the phrase at the same index. views gives each painter empty RemoteViews of its
 * language's layout to fill.
 */
package com.velreren.android.wordclock;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RemoteViews;

import com.velreren.android.wordclock.widgets.widgetPainter.GermanWidgetPainter;
import com.velreren.android.wordclock.widgets.widgetPainter.RussianWidgetPainter;
import com.velreren.android.wordclock.widgets.widgetPainter.SpanishWidgetPainter;
import com.velreren.android.wordclock.widgets.widgetPainter.UkrainianWidgetPainter;
import com.velreren.android.wordclock.widgets.widgetPainter.WidgetPainter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {
    /**
     * Each pair is hours24 then minutes, covering o'clock, five past, half past, twenty five to
     * and five to; every test's phrases must come in this order, one per pair.
     */
    private static final int[][] TIMES = {{3, 0}, {3, 5}, {3, 30}, {3, 35}, {3, 55}};

    /**
     * The phrases need at least as many entries as TIMES or the loop throws; one Clock serves
     * every time, so the page keeps its state from one time to the next.
     */
    private void check(int appLanguage, WidgetPainter widget, String... phrases) throws Exception {
        Clock clock = new Clock(appLanguage);
        for (int i = 0; i < TIMES.length; i++) {
            // The page and the widget are held to the same phrase, so a wording change in one
            // language must be made in both painters.
            assertEquals(phrases[i], clock.show(TIMES[i][0], TIMES[i][1]));
            assertEquals(phrases[i], Clock.widget(widget, TIMES[i][0], TIMES[i][1]));
        }
    }

    /**
     * The painter fills these views, and Clock.widget applies them onto a FrameLayout to read the
     * lit words back.
     */
    private static RemoteViews views(int layout) {
        return new RemoteViews(RuntimeEnvironment.getApplication().getPackageName(), layout);
    }

    @Test
    public void english() throws Exception {
        // Language 0 is English; 3:55 names the next hour, "five minutes to four".
        check(0, new WidgetPainter(views(R.layout.widget_medium_layout)), "It is three o'clock",
                "It is five minutes past three", "It is half past three", "It is twenty five minutes to four",
                "It is five minutes to four");
    }

    @Test
    public void german() throws Exception {
        // German names the next hour from the half hour on: 3:30 is "halb vier" and 3:35 is "fünf
        // nach halb vier".
        check(1, new GermanWidgetPainter(views(R.layout.de_widget_medium_layout)), "Es ist drei Uhr",
                "Es ist fünf nach drei", "Es ist halb vier", "Es ist fünf nach halb vier", "Es ist fünf vor vier");
    }

    @Test
    public void ukrainian() throws Exception {
        // Ukrainian also names the next hour at 3:30, "пів на четверту", and uses the genitive
        // after "до".
        check(2, new UkrainianWidgetPainter(views(R.layout.uk_widget_medium_layout)), "Зараз третя година",
                "Зараз п'ять хвилин по третій", "Зараз пів на четверту", "Зараз двадцять п'ять хвилин до четвертої",
                "Зараз п'ять хвилин до четвертої");
    }

    @Test
    public void russian() throws Exception {
        // Russian names the coming hour after the minutes, so 3:05 reads "пять минут четвёртого",
        // and counts down with "без" for 3:35 and 3:55.
        check(3, new RussianWidgetPainter(views(R.layout.ru_widget_medium_layout)), "Сейчас три часа",
                "Сейчас пять минут четвёртого", "Сейчас половина четвёртого", "Сейчас без двадцати пяти минут четыре",
                "Сейчас без пяти минут четыре");
    }

    @Test
    public void spanish() throws Exception {
        // Spanish moves to the next hour with "menos" past the half; "veinte cinco" is two words
        // as the layout lights them.
        check(4, new SpanishWidgetPainter(views(R.layout.es_widget_medium_layout)), "Son las tres",
                "Son las tres y cinco", "Son las tres y media", "Son las cuatro menos veinte cinco",
                "Son las cuatro menos cinco");
    }

    @Test
    public void grammaticalForms() throws Exception {
        // the widget painters take noon as 12 too, and name one after the half hour
        assertEquals("It is twenty minutes to one", Clock.widget(new WidgetPainter(views(R.layout.widget_small_layout)), 12, 12, 40));

        // German says "ein Uhr" at one o'clock, also when 12:58 rounds up, but "eins" otherwise
        Clock german = new Clock(1);
        // 0:58 rounds up to one o'clock; the hour sent is 0 % 12 = 0, so the page must name the
        // rounded hour, not the one it was sent.
        assertEquals("Es ist ein Uhr", german.show(1, 0));
        assertEquals("Es ist ein Uhr", german.show(0, 58));
        assertEquals("Es ist fünf nach eins", german.show(1, 5));
        // This call passes 0 as the dial hour, the next passes 12; both must give "ein Uhr" at
        // 12:58.
        assertEquals("Es ist ein Uhr", Clock.widget(new GermanWidgetPainter(views(R.layout.de_widget_small_layout)), 0, 58));
        assertEquals("Es ist ein Uhr", Clock.widget(new GermanWidgetPainter(views(R.layout.de_widget_small_layout)), 12, 12, 58));

        // Russian: "час" alone at one, "часа" for two to four, "часов" from five; the colours'
        // stored default "none" gives white on black
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.APP_PREFERENCES_LITERAL, Context.MODE_PRIVATE).edit()
                .putString("BgColor", "none").putString("TextColor", "none").commit();
        // Built after the colour preferences are stored, so the page reads "none" when it opens.
        Clock russian = new Clock(3);
        assertEquals("Сейчас час", russian.show(1, 0));
        assertEquals("Сейчас час", russian.show(0, 58));
        assertEquals("Сейчас два часа", russian.show(2, 0));
        assertEquals("Сейчас пять часов", russian.show(5, 0));
        // Noon takes "часов" like any count from five up, here twelve.
        assertEquals("Сейчас двенадцать часов", russian.show(12, 0));
        // One painter serves three times; each call repaints and applies its views anew.
        WidgetPainter russianWidget = new RussianWidgetPainter(views(R.layout.ru_widget_large_layout));
        assertEquals("Сейчас час", Clock.widget(russianWidget, 1, 0));
        assertEquals("Сейчас пять часов", Clock.widget(russianWidget, 5, 0));
        // 0:45 is a quarter to one, "без четверти час", with "час" standing alone.
        assertEquals("Сейчас без четверти час", Clock.widget(russianWidget, 0, 45));

        // the Russian widget painter takes noon as 12 too
        assertEquals("Сейчас без двадцати минут час", Clock.widget(russianWidget, 12, 12, 40));

        // Ukrainian: the half hour names the next hour, eleven thirty goes "на дванадцяту"; it has
        // no speech, so the clock offers no play button
        Clock ukrainian = new Clock(2);
        // 11:30 names twelve, the hour that follows.
        assertEquals("Зараз пів на дванадцяту", ukrainian.show(11, 30));
        // The play button is GONE rather than disabled for a language without speech.
        assertEquals(View.GONE, ukrainian.main.findViewById(R.id.playSoundBtn).getVisibility());
        // Dial hour 12 at 12:40 still counts down to one, "до першої".
        assertEquals("Зараз двадцять хвилин до першої", Clock.widget(new UkrainianWidgetPainter(views(R.layout.uk_widget_small_layout)), 12, 12, 40));

        // Spanish: the singular "Es la" for one o'clock
        Clock spanish = new Clock(4);
        assertEquals("Es la una", spanish.show(1, 0));
        assertEquals("Es la una", spanish.show(0, 58));
        // 12:15 keeps the plural "Son las".
        assertEquals("Son las doce y cuarto", spanish.show(12, 15));
    }

    /**
     * getTextToSpeak writes the numbers as digits and picks the word forms by the context's
     * locale.
     */
    @Test
    public void spokenWordForms() {
        Context russian = inLanguage("ru");
        assertEquals("1 час 21 минута", Utils.getTextToSpeak(1, 21, russian));
        assertEquals("3 часа 22 минуты", Utils.getTextToSpeak(3, 22, russian));
        assertEquals("5 часов 12 минут", Utils.getTextToSpeak(5, 12, russian));
        // Hour 0 is spoken as 12, and zero minutes are left out.
        assertEquals("12 часов", Utils.getTextToSpeak(0, 0, russian));
        // A negative hour gives an empty string.
        assertEquals("", Utils.getTextToSpeak(-1, 5, russian));
        assertEquals("2 години 5 хвилин", Utils.getTextToSpeak(2, 5, inLanguage("uk")));
        assertEquals("3 hours 11 minutes", Utils.getTextToSpeak(3, 11, inLanguage("en")));
    }

    /**
     * Returns a context whose resources resolve in the given language; the application's own
     * configuration is left unchanged.
     */
    private static Context inLanguage(String language) {
        Configuration config = new Configuration();
        config.setLocale(new Locale(language));
        return RuntimeEnvironment.getApplication().createConfigurationContext(config);
    }
}
