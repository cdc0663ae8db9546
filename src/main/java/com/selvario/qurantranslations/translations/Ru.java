/*
 * Supplies Russian sura titles by overriding getSuraTitles from Lang with a fixed table keyed by
 * sura number. The single method builds a fresh SparseArray on every call, fills keys 1 through
 * 114 in ascending order and returns it. No state is kept between calls, so repeated calls cost a
 * new allocation each time but never share a mutable result.
 */
package com.selvario.qurantranslations.translations;

import android.util.SparseArray;

import com.selvario.qurantranslations.Lang;

/**
 * Declares no fields; the Russian text comes only from the override below, and every other member
 * is inherited from Lang as it stands.
 */
public class Ru extends Lang {

    @Override
    public SparseArray<String> getSuraTitles() {
        // Capacity 114 equals the number of puts that follow, so the backing key and value arrays
        // are sized once and need no growth while filling. Because each call makes a new instance,
        // a caller may change the result without affecting any later call.
        SparseArray<String> array = new SparseArray<>(114);
        // Keys start at 1, not 0, so each key equals the sura's own number; get(0) or get(115)
        // finds no mapping and returns null, the SparseArray default for an absent key. Keys are
        // added in rising order, so each put lands after the last stored key and nothing is
        // shifted.
        array.put(1, "Открывающая Книгу");
        array.put(2, "Корова");
        array.put(3, "Семейство Имрана");
        array.put(4, "Женщины");
        array.put(5, "Трапеза");
        array.put(6, "Скот");
        array.put(7, "Преграды");
        array.put(8, "Трофеи");
        array.put(9, "Покаяние");
        array.put(10, "Юнус");
        array.put(11, "Худ");
        array.put(12, "Юсуф");
        array.put(13, "Гром");
        array.put(14, "Ибрахим");
        array.put(15, "Аль-Хиджр");
        array.put(16, "Пчёлы");
        array.put(17, "Ночной перенос");
        array.put(18, "Пещера");
        array.put(19, "Маръям");
        array.put(20, "Та Ха");
        array.put(21, "Пророки");
        array.put(22, "Паломничество");
        array.put(23, "Верующие");
        array.put(24, "Свет");
        array.put(25, "Различение");
        array.put(26, "Поэты");
        array.put(27, "Муравьи");
        array.put(28, "Повествование");
        array.put(29, "Паук");
        array.put(30, "Римляне");
        array.put(31, "Лукман");
        array.put(32, "Поклон");
        array.put(33, "Сонмы");
        array.put(34, "Саба");
        array.put(35, "Творец");
        array.put(36, "Йа Син");
        array.put(37, "Выстроившиеся в ряды");
        array.put(38, "Буква Сад");
        array.put(39, "Толпы");
        array.put(40, "Прощающий");
        array.put(41, "Разъяснены");
        array.put(42, "Совет");
        array.put(43, "Украшения");
        array.put(44, "Дым");
        array.put(45, "Коленопреклонённые");
        array.put(46, "Пески");
        array.put(47, "Мухаммед");
        array.put(48, "Победа");
        array.put(49, "Комнаты");
        array.put(50, "Буква Каф");
        array.put(51, "Рассеивающие");
        array.put(52, "Гора");
        array.put(53, "Звезда");
        array.put(54, "Месяц");
        array.put(55, "Милостивый");
        array.put(56, "Падающее");
        array.put(57, "Железо");
        array.put(58, "Препирающаяся");
        array.put(59, "Собрание");
        array.put(60, "Испытуемая");
        array.put(61, "Ряды");
        array.put(62, "День пятничной молитвы");
        array.put(63, "Лицемеры");
        array.put(64, "Раскрытие самообмана");
        array.put(65, "Развод");
        array.put(66, "Запрещение");
        array.put(67, "Власть");
        array.put(68, "Письменная трость");
        array.put(69, "Неминуемое");
        array.put(70, "Ступени");
        array.put(71, "Нух");
        array.put(72, "Джинны");
        array.put(73, "Закутавшийся");
        array.put(74, "Завернувшийся");
        array.put(75, "Воскресение");
        array.put(76, "Человек");
        array.put(77, "Посылаемые");
        array.put(78, "Весть");
        array.put(79, "Исторгающие");
        array.put(80, "Нахмурился");
        array.put(81, "Скручивание");
        array.put(82, "Раскалывание");
        array.put(83, "Обвешивающие");
        array.put(84, "Разверзнется");
        array.put(85, "Созвездия");
        array.put(86, "Ночной путник");
        array.put(87, "Высочайший");
        array.put(88, "Покрывающее");
        array.put(89, "Заря");
        array.put(90, "Город");
        array.put(91, "Солнце");
        array.put(92, "Ночь");
        array.put(93, "Утро");
        array.put(94, "Раскрытие");
        array.put(95, "Смоковница");
        array.put(96, "Сгусток");
        array.put(97, "Предопределение");
        array.put(98, "Ясное знамение");
        array.put(99, "Землетрясение");
        array.put(100, "Скачущие");
        array.put(101, "Великое бедствие");
        array.put(102, "Приумножение");
        array.put(103, "Время");
        array.put(104, "Хулитель");
        array.put(105, "Слон");
        array.put(106, "Курайшиты");
        array.put(107, "Милостыня");
        array.put(108, "Каусар");
        array.put(109, "Неверующие");
        array.put(110, "Помощь");
        array.put(111, "Пальмовые волокна");
        array.put(112, "Искренность");
        array.put(113, "Рассвет");
        array.put(114, "Люди");
        // Holds exactly 114 mappings; asking for key 5 yields "Трапеза", and since keys are
        // sorted, that same entry sits at position 4 for keyAt and valueAt.
        return array;
    }

}
