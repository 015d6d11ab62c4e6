package chance

typealias RandomGenerator = random.RandomPicker
